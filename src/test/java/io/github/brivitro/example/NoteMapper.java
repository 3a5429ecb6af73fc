/*
 * MyBatis mapper for the note table. It carries no routing annotation, so it runs wherever the
 * calling code routes. findAll returns texts in id order.
 */
package io.github.brivitro.example;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface NoteMapper {

	@Insert("INSERT INTO note(text) VALUES (#{text})")
	int insert(String text);

	@Select("SELECT text FROM note ORDER BY id")
	List<String> findAll();
}
